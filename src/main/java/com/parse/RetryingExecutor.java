package com.parse;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends one HTTP request, trying again when the connection fails or the server answers 5xx: up to
 * the given number of attempts, waiting delayMillis before the second and twice as long before
 * each next one. Any other non-2xx answer fails at once. The result is the reply's body.
 */
class RetryingExecutor
{
    private final HttpUriRequest request;
    private final long delayMillis;
    private final int attempts;

    RetryingExecutor(HttpUriRequest request, long delayMillis, int attempts)
    {
        this.request = request;
        this.delayMillis = delayMillis;
        this.attempts = attempts;
    }

    /**
     * Runs on the given executor; null means a background thread.
     */
    Task<byte[]> executeAsync(Executor executor)
    {
        return Task.call(new Callable<byte[]>()
        {
            @Override
            public byte[] call() throws Exception
            {
                return execute();
            }
        }, executor);
    }

    private byte[] execute() throws ParseException, InterruptedException
    {
        long delay = this.delayMillis;
        ParseException last = null;
        for (int attempt = 0; attempt < this.attempts; attempt++) {
            if (attempt > 0) {
                Thread.sleep(delay);
                delay *= 2;
            }
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(this.request);
                int status = response.getStatusLine().getStatusCode();
                byte[] body = (response.getEntity() == null) ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
                if (status / 100 == 2) {
                    return body;
                }
                last = new ParseException(ParseException.OTHER_CAUSE, "upload failed (" + status + "): " + new String(body, "UTF-8"));
                if (status < 500) {
                    throw last;
                }
            } catch (IOException e) {
                last = new ParseException(ParseException.CONNECTION_FAILED, e.getMessage());
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
        throw last;
    }
}
