/*
 * Stores a value's encoded JSON form under the key "object" and keeps a digest of that JSON text.
 * Two instances compare equal when their digests match.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

class ObjectDigest
{
    private JSONObject json = new JSONObject();
    private String digest;

    public ObjectDigest(Object o)
            throws JSONException
    {
        this.json.put("object", ParseUtils.encode(o, ParseEncoder.get()));

        // The digest is taken over the whole wrapper text, so identical encodings give identical
        // digests.
        this.digest = com.parse.codec.digest.Digests.digest(this.json.toString());
    }

    public boolean equals(ObjectDigest o)
    {
        return this.digest.equals(o.getDigest());
    }

    public String getDigest() {
        return this.digest;
    }

    public Object getObject() {
        try
        {
            // If the encoded value was null, org.json's put stored no "object" key, so get throws
            // here and null is returned.
            return this.json.get("object");
        }
        catch (JSONException e) {
        }
        return null;
    }
}
