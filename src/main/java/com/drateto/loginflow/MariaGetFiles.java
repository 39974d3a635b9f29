package com.drateto.loginflow;

/**
 * The setting-file download of the RDX flow (as GetFilesData).
 */
public class MariaGetFiles extends GetFilesData {
}
