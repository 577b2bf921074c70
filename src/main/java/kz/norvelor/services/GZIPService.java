/*
 * Converts between text and gzip-compressed bytes entirely in memory: ungzip decompresses and
 * reads the whole stream into one string, and gzip encodes a string as UTF-8 and compresses it.
 */
package kz.norvelor.services;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

class GZIPService {
	
    public static String ungzip(byte[] content) throws Exception
    {
    	GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(content));
        
    	InputStreamReader reader = new InputStreamReader(gzipInputStream);
    	StringWriter writer = new StringWriter();
    	
    	char[] buffer = new char[1024];
    	// read returns -1 at end of stream, which ends the loop; with a 1024-char buffer a 0
    	// return does not occur.
    	for (int n; (n = reader.read(buffer)) > 0;) {
    		writer.write(buffer, 0, n);
        }
    	
    	return writer.toString();
    }
    
    public static byte[] gzip(String content) throws Exception
    {
    	ByteArrayOutputStream ba = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(ba);
        
        OutputStreamWriter writer = new OutputStreamWriter(gzipOutputStream, Charset.forName("UTF-8"));
        
        writer.write(content);
        // Closing flushes the writer and writes the gzip trailer; taking the array before close
        // would give truncated output that cannot be decompressed.
        writer.close();
            
        return ba.toByteArray();
    }
}
