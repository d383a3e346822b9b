/*
 * Downloads remote objects with several connections at once and saves each one to a local file.
 * copyFileFromPathToFile turns the path into a URL with getUrlForPath and queues a task on the
 * download pool. That task opens the connection and passes the open stream and its declared length
 * to a single writer thread. The writer reads the whole body into memory with write and then saves
 * it to the target file. The method returns as soon as the task is queued, so the file may not
 * exist yet when it returns. close stops the download pool first and then the writer.
 */
package eu.jalvirix.hiengage.lib.messages.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FasterEngageS3Client extends EngageS3Client {

    private static final String TAG = "FasterEngageS3Client";
    /**
     * Size of the download pool, so at most six connections are opened by this client at the same
     * time.
     */
    private static final int PARALLEL_DOWNLOADS = 6;

    /**
     * Has one thread, so only one body is read and saved at a time, in the order the connections
     * finish opening.
     */
    private ExecutorService fileWriterExecutor;

    public FasterEngageS3Client(String key, String secret, String bucket) {
        super(key, secret, bucket);
        this.fileWriterExecutor = Executors.newSingleThreadExecutor();
        this.downloadExecutor = Executors.newFixedThreadPool(PARALLEL_DOWNLOADS);

        // Both tasks return null, so each future here records only that the opener finished or the
        // exception it threw.
        this.connectionService =  new ExecutorCompletionService<InputStream>(
                this.downloadExecutor);

    }

    private ExecutorCompletionService<InputStream> connectionService;
    private ExecutorService downloadExecutor;


    @Override
    public void copyFileFromPathToFile(final String cFPath, final File file) throws Exception {
        // The random id only ties together the log lines of one request; two requests can get the
        // same id.
        final int requestId = randomGenerator.nextInt();
        Log.i(TAG, requestId + " CFFPTF - start");

        final String httpUrl = getUrlForPath(cFPath);
        // Connections are opened in parallel; the files are written one at a time
        connectionService.submit(new Callable<InputStream>() {
            @Override
            public InputStream call() throws Exception {
                Log.i(TAG, requestId + " stream opener");
                URL url = new URL(httpUrl);
                URLConnection conexion = url.openConnection();

                // getContentLength gives -1 when the server sends no length, and write then reads
                // until the end of the stream.
                final int contentLength = conexion.getContentLength();
                final InputStream raw = conexion.getInputStream();
                // From here on the writer task owns raw and closes it. The connection can
                // therefore stay open while earlier files are still being written.
                fileWriterExecutor.submit(new Callable<InputStream>() {
                    @Override
                    public InputStream call() throws Exception {
                        Log.i(TAG, requestId + " file writer");
                        try {
                            write(raw, contentLength, file);
                            raw.close();
                            Log.i(TAG, requestId +" closed inputstream");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
                return null;
            }
        });
        Log.i(TAG, requestId +" submitted");
    }

    /**
     * Reads at most contentLength bytes, or everything up to end of stream when contentLength is
     * negative, and creates the file only after the read is complete. Example: contentLength 20000
     * is read as 8192, 8192 and 3616 bytes. A stream that ends at 15000 bytes throws IOException,
     * and no file is created.
     */
    public static void write(InputStream raw, int contentLength, File file) throws IOException {
        InputStream in = new BufferedInputStream(raw);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int bytesRead = 0;
        int offset = 0;
        try {
        while (contentLength < 0 || offset < contentLength) {
            // Limiting each read to the bytes still expected means no data past the declared
            // length is ever read.
            int toRead = contentLength < 0
                    ? buffer.length
                    : Math.min(buffer.length, contentLength - offset);
            bytesRead = in.read(buffer, 0, toRead);
            if (bytesRead == -1)
                break;
            data.write(buffer, 0, bytesRead);
            offset += bytesRead;
        }
        } finally {
            in.close();
        }

        if (contentLength >= 0 && offset != contentLength) {
            throw new IOException("Only read " + offset + " bytes; Expected "
                    + contentLength + " bytes");
        }

        FileOutputStream out = new FileOutputStream(file);
        try {
            data.writeTo(out);
            out.flush();
        } finally {
            out.close();
        }
    }

    @Override
    public void close() {
        Log.i(TAG ,"closing executor");
        // The download pool is stopped and awaited first because its tasks still hand work to the
        // writer, which would refuse new tasks once shut down. The writer is then shut down
        // without waiting, so queued writes still run after close returns.
        this.downloadExecutor.shutdown();
        try {
            this.downloadExecutor.awaitTermination(5, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.fileWriterExecutor.shutdown();
        super.close();
    }
}
