/*
 * Shared keyword constants for request commands and reply statuses. Each value equals its field
 * name, so comparisons and appends use that literal text.
 */
package kz.norvelor.services.request;

public class RequestHeader {

    public static final String PING = "PING";
    public static final String VER = "VER";
    public static final String CONTROLLER = "CONTROLLER";
    public static final String GET = "GET";
    public static final String SEND = "SEND";
    public static final String SQL = "SQL";
    public static final String PHOTO = "PHOTO";

    public static final String OK = "OK";
    public static final String ERROR = "ERROR";
    public static final String MD5 = "MD5";
}
