package com.norlavex.platform.interfaces;

/**
 * Share listener kept by SdkHelper; no share result is reported yet.
 */
public interface AGPShareProcessListenter {
}
