package com.pelvobex.core.service;

import com.pelvobex.core.models.PelvobexUser;

/**
 * A request body that carries the user's id and token.
 */
public class AuthenticatedRequest {

    private Long userId;
    private String authToken;

    public AuthenticatedRequest(PelvobexUser user) {
        if (user != null) {
            userId = user.getUserId();
            authToken = user.getDevToken();
        }
    }
}
