// Stand-in for the licence-server client's configuration answer (the client can't be had here).
package com.lorsatia.c_b;

import java.util.Map;

public interface c_j {
    int c_f();

    Map<String, Object> c_n();
}
