package com.parse;

import org.json.JSONObject;

/**
 * Decoders of the encoded changes to a field.
 */
class Decoders
{
    interface Decoder
    {
        DecodedResult decode(JSONObject json, DecodeContext context);
    }
}
