package com.drateto.function.exception;

/**
 * The crash-report settings (trace folder, upload URL, app and phone versions) that
 * CustomExceptionHandler fills in when it registers. They are the fields of
 * com.drateto.appwidget.exception.G: the app and its widget write their trace files to the same
 * place.
 */
public class G extends com.drateto.appwidget.exception.G
{
}
