package com.parse;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Decodes a set from the "objects" array of its JSON form.
 */
class SetDecoder implements Decoders.Decoder
{
    @Override
    public DecodedResult decode(JSONObject json, DecodeContext context)
    {
        // The array is decoded first so nested encoded values come back as objects; the result is
        // assumed to be a List, and a HashSet drops duplicates.
        Object list = context.decode(json.optJSONArray("objects"));
        Set set = new HashSet((List) list);
        return new SetState<Object>(null, set);
    }
}
