package com.parse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the Parse API: an operation and its parameters, POSTed as JSON to the server
 * (setting "parse.server") plus the operation's name. The reply's "result" is the task's result;
 * an error reply faults the task with a ParseException carrying the server's code.
 */
class ParseRestCommand
{
    static final String SERVER_PROPERTY = "parse.server";
    static final String DEFAULT_SERVER = "http://127.0.0.1:8080/parse/";

    private final String op;
    private final String sessionToken;
    private JSONObject params;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    ParseRestCommand(String op, String sessionToken)
    {
        this.op = op;
        this.sessionToken = sessionToken;
    }

    /**
     * Starts the parameters, with the session token when there is one; call before put.
     */
    void prepare()
    {
        this.params = new JSONObject();
        if (this.sessionToken != null) {
            put("session_token", this.sessionToken);
        }
    }

    void put(String key, Object value)
    {
        try {
            this.params.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * This command as one entry of a "multi" command.
     */
    JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("op", this.op);
            json.put("params", this.params);
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage());
        }
        return json;
    }

    /**
     * Stops the command: a request in flight is dropped and the task is cancelled.
     */
    void cancel()
    {
        this.cancelled = true;
        HttpURLConnection c = this.connection;
        if (c != null) {
            c.disconnect();
        }
    }

    Task<Object> executeAsync()
    {
        return Task.callInBackground(new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                return execute();
            }
        });
    }

    private Object execute() throws ParseException, JSONException
    {
        String reply;
        int status;
        try {
            if (this.cancelled) {
                throw new CancellationException();
            }
            URL url = new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + this.op);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            this.connection = c;
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = c.getOutputStream();
            try {
                out.write(this.params.toString().getBytes("UTF-8"));
            } finally {
                IoUtils.closeQuietly(out);
            }
            status = c.getResponseCode();
            InputStream in = (status < 400) ? c.getInputStream() : c.getErrorStream();
            reply = (in == null) ? "" : readAll(in);
        } catch (IOException e) {
            if (this.cancelled) {
                throw new CancellationException();
            }
            throw new ParseException(ParseException.CONNECTION_FAILED, e.getMessage());
        } finally {
            this.connection = null;
        }
        if (this.cancelled) {
            throw new CancellationException();
        }
        JSONObject json;
        try {
            json = new JSONObject(reply);
        } catch (JSONException e) {
            throw new ParseException(ParseException.OTHER_CAUSE, "bad reply (" + status + "): " + reply);
        }
        if (json.has("error")) {
            throw new ParseException(json.optInt("code", ParseException.OTHER_CAUSE), json.getString("error"));
        }
        return json.get("result");
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    static String readAll(InputStream in) throws IOException
    {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
