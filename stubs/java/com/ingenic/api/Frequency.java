/* Stand-in for the Ingenic audio library (native, not available): the PCM sample rates. */
package com.ingenic.api;

public enum Frequency {
    PCM_8K(8000), PCM_16K(16000);

    private final int rate;

    Frequency(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }
}
