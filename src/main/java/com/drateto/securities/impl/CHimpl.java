package com.drateto.securities.impl;

import com.drateto.securities.certificate.ICHCAHelper;

/**
 * Where the Chunghwa Telecom certificate library plugs in. This app ships without it, so
 * ichcaHelper stays null and CHCAOrder reports the CHT functions as not available.
 */
public class CHimpl {
    public static ICHCAHelper ichcaHelper = null;
}
