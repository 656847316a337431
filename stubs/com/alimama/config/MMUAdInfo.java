// Stand-in for the Alimama ad SDK (written from its callers).
package com.alimama.config;

public class MMUAdInfo {
}
