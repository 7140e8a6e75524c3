/*
 * Downloads content from URLs in two ways: as text, through a worker Runnable that can be bounded
 * by a timeout, and as raw bytes streamed into a file or any OutputStream. The text path runs
 * UrlHandler either on a new thread joined for at most the timeout or directly on the caller's
 * thread, then wraps its outcome in a UrlResponse, mapping a missing result to ERROR_404. The byte
 * path reports progress against the declared content length to an optional DownloadListener as
 * chunks arrive, and fails when fewer bytes arrive than declared.
 */
package com.telsavan.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

public abstract class UrlLoader
{
    private static final Logger log = Logger.getLogger(UrlLoader.class);

    public static UrlResponse getTextFileFromUrl(String urlName)
    {
        // Waits at most 40000 ms for the worker thread.
        return getTextFileFromUrl(urlName, 40000);
    }

    public static UrlResponse getTextFileFromUrl(String urlName, long timeout)
    {
        log.debug("Will load text file from '"+urlName+"'.");

        UrlHandler handler = new UrlHandler(urlName);

        // With a positive timeout the load runs on its own thread and the caller waits at most
        // that long; on expiry the thread is left running and any later result is not read. Zero
        // or a negative value loads on the caller's thread with no limit set here.
        if (timeout > 0) {
            Thread thread = Util.runThread("Load_URL_"+urlName, handler);

            try {
                thread.join(timeout);
            } catch (InterruptedException e) {
                // If interrupted while waiting, restores the interrupt status and stops waiting
                // for the load thread.
                Thread.currentThread().interrupt();
            }
        } else {
            handler.run();
        }

        UrlResponse response = handler.getResponse();

        // A null response here means the load timed out, the wait was interrupted, the URL was
        // malformed, or reading failed with an I/O error other than FileNotFoundException; all of
        // these are reported as 404.
        if (response == null) response = new UrlResponse(UrlResponse.UrlResponseType.ERROR_404);

        return response;
    }

    /**
     * Immutable result of a text load; output is non-null only for OK, and is404 is also what
     * timeouts and failed loads report.
     */
    public static class UrlResponse
    {
        public enum UrlResponseType { OK, ERROR_404 };

        private final UrlResponseType type;
        private final String output;

        UrlResponse(UrlResponseType type)
        {
            this.type = type;
            this.output = null;
        }

        UrlResponse(String output)
        {
            this.type = UrlResponseType.OK;
            this.output = output;
        }

        public boolean isSuccessful()
        {
            return this.type == UrlResponseType.OK;
        }

        public boolean is404()
        {
            return this.type == UrlResponseType.ERROR_404;
        }

        public String getOutput()
        {
            return output;
        }
    }

    public static class UrlHandler implements Runnable
    {
        private final String url;
        /**
         * Stays null until run finishes, and is set back to null when the URL is malformed or
         * reading fails.
         */
        private UrlResponse response;

        public UrlHandler(String url)
        {
            this.response = null;
            this.url = url;
        }

        public UrlResponse getResponse()
        {
            return this.response;
        }

        public void run()
        {
            BufferedReader reader = null;

            try {
                URL u = new URL(this.url);

                // read the text file.
                reader = new BufferedReader(new InputStreamReader(u.openStream()));

                // Lines are decoded with the platform default charset and rejoined with '\n', so
                // CRLF input comes back with '\n' endings and non-empty output always ends in
                // '\n'.
                StringBuffer buf = new StringBuffer();
                String nextline;

                // writes every line read into one big string buffer
                while((nextline = reader.readLine()) != null) buf.append(nextline).append('\n');

                this.response = new UrlResponse(buf.toString());
            } catch (FileNotFoundException e) {
                // This handler must come before the IOException one because FileNotFoundException
                // is a subclass of it; it is the only failure reported as a real ERROR_404 rather
                // than as null.
                log.debug("File not found at url "+this.url, e);
                this.response = new UrlResponse(UrlResponse.UrlResponseType.ERROR_404);
            } catch (MalformedURLException e) {
                log.warn("URL '"+this.url+"' is invalid.", e);
                this.response = null;
            } catch (IOException e) {
                log.warn("Error occurred while loading text file from URL "+this.url+".", e);
                this.response = null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        // don't care...
                    }
                }
            }
        }
    }

    /**
     * Called after each chunk is read, with the running byte count and the declared length; never
     * called when the length is unknown.
     */
    public static interface DownloadListener
    {
        public void updateDownload(int totalDownloaded, int totalToDownload);
    }

    /**
     * The output file is opened, and so created or truncated, before any network access, so a
     * failed download leaves an empty or partial file; the stream is closed in every case.
     */
    public static void getBytesFromUrl(URL url, File output) throws IOException
    {
        FileOutputStream fos = new FileOutputStream(output);
        try {
            getBytesFromUrl(url, fos, null);
        } finally {
            fos.close();
        }
    }

    public static void getBytesFromUrl(URL url, File output, DownloadListener progress) throws IOException
    {
        FileOutputStream fos = new FileOutputStream(output);
        try {
            getBytesFromUrl(url, fos, progress);
        } finally {
            fos.close();
        }
    }

    /**
     * The connection must be HTTP, because headers and status are logged through an
     * HttpURLConnection cast before the body is read; the 360000 ms read timeout is applied only
     * after the status has been fetched.
     */
    public static void getBytesFromUrl(URL url, OutputStream output, DownloadListener progress) throws IOException
    {
        log.debug("Will get bytes from URL: "+url);

        URLConnection urlConnection = url.openConnection();

        log.info("Http Response Headers: " + urlConnection.getHeaderFields());
        log.info("Http Response Code: " + ((HttpURLConnection) urlConnection).getResponseCode() + " - " + ((HttpURLConnection) urlConnection).getResponseMessage());

        System.out.println("INITIAL READ TIMEOUT: " + urlConnection.getReadTimeout());
        urlConnection.setReadTimeout(360000);
        String type = urlConnection.getContentType();
        int totalLength = urlConnection.getContentLength();

        // Only a warning: text content or an unknown length is still downloaded the same way.
        if (type != null && (type.startsWith("text/") || totalLength == -1)) {
            log.warn("URL '"+url+"' is not a binary file. ("+type+", "+totalLength+")");
        }

        // An unknown length (-1) is copied until the stream ends.
        if (totalLength < 0) {
            // The whole body goes through FileUtil.readStreamAsBytes and is written in one call;
            // the listener gets no updates, and no length check is possible on this path.
            InputStream in = urlConnection.getInputStream();
            try {
                output.write(FileUtil.readStreamAsBytes(in));
                output.flush();
            } finally {
                in.close();
            }
            return;
        }

        int MAX_BUFFER = 100000000;

        // download the contents of the URL into a byte array, in chunks of at
        // most MAX_BUFFER bytes.

        InputStream is = urlConnection.getInputStream();
        InputStream is2 = new BufferedInputStream(is);
        try {
            byte[] byteArray;

            log.debug("Download Size: "+totalLength);

            // The buffer size is min(totalLength, MAX_BUFFER); for example, 250000000 declared
            // bytes use a 100000000-byte buffer that is written out full twice inside the loop,
            // and the last 50000000 bytes are written after it.
            byteArray = new byte[(totalLength < MAX_BUFFER) ? totalLength : MAX_BUFFER];

            int offset = 0, totalRead = 0, nRead = 0;

            // Each read asks for the smaller of the bytes still expected and the room left in the
            // buffer, so neither is overrun; the loop ends at the declared length or at end of
            // stream, and a declared length of 0 skips it and writes nothing.
            while(totalRead < totalLength)
            {
                // It is conceivable that the InputStream will return less bytes than requested.
                // This loop will read from the InputStream until all bytes are read or the
                // InputStream is finished being read.
                nRead = is2.read(
                        byteArray,
                        offset,
                        (((totalLength - totalRead) > (byteArray.length - offset)) ? (byteArray.length - offset) : (totalLength - totalRead))
                );

                // if the InputStream returns -1, the stream has ended.
                if (nRead == -1) break;

                totalRead += nRead;
                offset += nRead;

                // inform the callback of the progress of the download.
                if (progress != null) progress.updateDownload(totalRead, totalLength);

                // A full buffer is written out and replaced, so at most one buffer of data is held
                // at a time.
                if (offset == byteArray.length) {
                    output.write(byteArray);
                    offset = 0;
                    byteArray = new byte[(totalLength < MAX_BUFFER) ? totalLength : MAX_BUFFER];
                }
            }

            // Writes the partly filled last chunk; bytes already written stay in the output even
            // if the length check below then throws.
            if (offset != 0) {
                output.write(byteArray, 0, offset);
            }

            output.flush();

            if (totalRead != totalLength) throw new IOException(
                    "Only read " + totalRead + " bytes; Expected " + totalLength + " bytes");
        } finally {
            is2.close();
        }
    }
}
