package com.valrevio.module;

/**
 * The AR module: scanning a book's pictures with the AR engine (ARScannerActivity). Screens ask
 * ModuleManager for it before they scan.
 */
public class ARModule {
}
