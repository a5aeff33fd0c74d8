/* Stand-in for the Ingenic audio library (native, not available): loads the native parts. */
package com.ingenic.api;

public interface InitLibrary {
    void loadLibrary();
}
