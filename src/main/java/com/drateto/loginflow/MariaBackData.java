package com.drateto.loginflow;

/**
 * Maria's reply to GetMaria: the same lines as GetServer's reply (see GetServerBackData).
 */
public class MariaBackData extends GetServerBackData {
}
