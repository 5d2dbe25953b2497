package com.melbelor.drs.helper;

/**
 * The label of a photo slot on the upload screen.
 */
public class PhotoLabel {
}
