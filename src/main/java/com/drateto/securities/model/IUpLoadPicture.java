package com.drateto.securities.model;

/**
 * A page that uploads a picture (ID photo) through the web page; the activity keeps it while the
 * picture is being taken.
 */
public interface IUpLoadPicture {
}
