// Stand-in for the licence-server client (the client can't be had here): it always refuses.
package com.lorsatia.c_b;

public class c_k {
    private final c_l settings;

    public c_k(c_l settings) {
        this.settings = settings;
    }

    /** Asks the licence server for this installation's configuration: the stand-in always refuses. */
    public c_j c_b() throws c_b, c_c, c_d, c_e, c_f, c_g, c_h {
        throw new c_b("licence server stand-in: no licence is granted to " + settings.product);
    }

    /** Releases the licence: the stand-in holds none. */
    public void c_c() throws c_e {
        throw new c_e();
    }
}
