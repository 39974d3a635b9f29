package com.drateto.network;

/**
 * Runs one GET (see DratetoHttp) on the thread that runs it; the outcome goes to params.callback.
 */
public class DratetoHttpGet implements Runnable {
    private DratetoHttpParams params;

    public DratetoHttpGet(DratetoHttpParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        params.method = "GET";
        new DratetoHttp().send(params);
    }
}
