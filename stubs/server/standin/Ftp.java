/*
 * Stand-in for the company's FTP server, written from the app's callers: async/FTP_APK_AAB
 * (downloads Metering.apk), async/FTP_Send_SQLITE (uploads the route database) and
 * services/DataExchangeService.updateApplication (downloads the config's getApplicationFileName),
 * all passive mode through edtFTPj. The protocol work is Apache FtpServer's.
 */
package standin;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One FTP listener with a shared home folder that holds the update packages and takes uploads. */
final class Ftp {

    private final FtpServer server;
    final Path home;

    /**
     * @param users user name → password; every user gets the same writable home
     * @param files names of the placeholder packages created in the home folder
     */
    Ftp(String address, int port, Map<String, String> users, List<String> files) throws IOException, FtpException {
        home = Files.createTempDirectory("standin-ftp");
        for (String name : files) {
            Files.writeString(home.resolve(name), "Stand-in package " + name + "\n", StandardCharsets.UTF_8);
        }

        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(address);
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(address);
        data.setPassiveExternalAddress(address);
        data.setPassivePorts("0");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listener.createListener());

        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        for (Map.Entry<String, String> u : users.entrySet()) {
            BaseUser user = new BaseUser();
            user.setName(u.getKey());
            user.setPassword(u.getValue());
            user.setHomeDirectory(home.toString());
            user.setAuthorities(List.<Authority>of(new WritePermission()));
            userManager.save(user);
        }
        serverFactory.setUserManager(userManager);
        serverFactory.setFtplets(new HashMap<>(Map.of("log", new DefaultFtplet() {
            @Override
            public FtpletResult onDownloadEnd(FtpSession session, FtpRequest request) {
                StandIn.log("FTP RETR " + request.getArgument() + " by " + session.getUser().getName());
                return FtpletResult.DEFAULT;
            }

            @Override
            public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) {
                StandIn.log("FTP STOR " + request.getArgument() + " by " + session.getUser().getName());
                return FtpletResult.DEFAULT;
            }
        })));
        server = serverFactory.createServer();
        server.start();
    }

    void stop() {
        server.stop();
    }
}
