// STAND-IN: OkHttp 2's OkHttpClient under its obfuscated name; it is the served
// com.squareup.okhttp.OkHttpClient, which retrofit.client.OkClient takes.
package com.b.a;

import com.squareup.okhttp.OkHttpClient;

public class h extends OkHttpClient {
}
