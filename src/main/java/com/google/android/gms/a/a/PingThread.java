package com.google.android.gms.a.a;

/**
 * The owner argument is ignored; only the name is kept for run.
 */
class b extends Thread {
    final String a;

    b(a_2 owner, String name) {
        this.a = name;
    }

    @Override
    public void run() {
        new c().a(this.a);
    }
}
