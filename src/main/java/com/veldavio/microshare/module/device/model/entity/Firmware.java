package com.veldavio.microshare.module.device.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A firmware release offered for a device model (from /v1/firmware/newest).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Firmware implements Serializable {

    private static final long serialVersionUID = 1L;
}
