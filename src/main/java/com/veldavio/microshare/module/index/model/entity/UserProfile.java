package com.veldavio.microshare.module.index.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The logged-in user's profile as /v1/user/check returns it; no screen reads its fields yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile {
}
