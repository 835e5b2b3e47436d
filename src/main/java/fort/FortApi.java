package fort;

import dd.m_2;

import java.util.HashMap;

import pj.u_2;

import qg.e_2;

import tj.o_2;

public interface FortApi {
    @o_2(value = "/FortAPI/sdk/response")
    e_2<m_2> sendResponse(@tj.a_2 HashMap<String, String> hashMap);

    /**
     * The only path without a leading slash; the same endpoint as fetchValidation, but it takes an
     * encrypted body.
     */
    @o_2(value = "FortAPI/sdk/validate")
    e_2<String> validateToken(@tj.a_2 String str);

    @o_2(value = "/FortAPI/sdk/logging")
    e_2<String> sendLog(@tj.a_2 String str);

    @o_2(value = "/FortAPI/sdk/processSdkTnx")
    e_2<String> processSdkTransaction(@tj.a_2 String str);

    /**
     * Returns the full response wrapper, not just the body, so its handshake certificates can be
     * read.
     */
    @o_2("/FortAPI/sdk/validate")
    e_2<u_2<String>> fetchValidation();
}
