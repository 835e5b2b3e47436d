package fort;

import cipher.AesCipher;

import dd.e_2;

import encryption.EncryptionUtils;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import model.SdkRequest;
import model.SdkResponse;

import org.json.JSONException;
import org.json.JSONObject;

import pj.u_2;

import response.SdkResponseFactory;

import ti.t_2;

import zh.l_2;
import zh.m_2;

/**
 * Networking layer for the SDK calls; every request body is sent encrypted with a fresh AES key,
 * itself sealed with an RSA public key taken from the server's TLS certificates.
 */
public final class FortSdkService implements SdkService {
    public static final AesCipher aesCipher = new AesCipher();

    public static final e_2 jsonMapper = new e_2();
    /**
     * Cached once any call has fetched it; shared by all instances and written from response
     * callbacks, so a null value means the next call must fetch certificates first.
     */
    public static RSAPublicKey publicKey;
    public static final Companion companion = new Companion(null);
    public final FortApi fortEndpoint;

    public FortSdkService(FortApi fortApi) {
        l_2.f(fortApi, "fortEndpoint");
        this.fortEndpoint = fortApi;
    }

    /**
     * Serialises the request to JSON and encrypts it with the given RSA key and AES key; the same
     * AES key must later decrypt the reply.
     */
    public final String encryptRequestData2(RSAPublicKey key, SdkRequest request, SecretKeySpec secretKeySpec) {
        String encryptRequestData = EncryptionUtils.encryptRequestData(jsonMapper.t(request, SdkRequest.class), key, secretKeySpec);
        l_2.e(encryptRequestData, "encryptRequestData(\n    …  secretKeySpec\n        )");
        return encryptRequestData;
    }

    // A plain JSON body is returned as is; anything else is AES-encrypted and gets decrypted first.
    public final SdkResponse parseResponse(String str, SdkRequest request, SecretKeySpec secretKeySpec) {
        // Only the parse is tested here; a valid JSON body yields a response built from the
        // request map alone, with none of the body's content.
        SdkResponse result;
        try {
            new JSONObject(str);
            result = SdkResponseFactory.create(null, request.getRequestMap());
        } catch (JSONException unused) {
            // A body that fails JSON parsing is taken as ciphertext; a body encrypted under
            // another key will fail inside decrypt rather than here.
            result = SdkResponseFactory.fromJson(jsonMapper, aesCipher.decrypt(str, secretKeySpec), request.getRequestMap());
        }
        return result;
    }


    @Override // network.SdkService
    public qg.e_2<SdkResponse> logData(SdkRequest request) {
        l_2.f(request, "request");
        // A new AES key per call; the response mappers capture it, so the reply must be decrypted
        // with this exact key.
        SecretKeySpec secretKeySpec = aesCipher.generateKey();
        RSAPublicKey currentKey = publicKey;
        qg.e_2 source;
        vg.e_2 tokenMapper;
        // With no cached key, a validation call is made first only to read the TLS handshake
        // certificates.
        if (currentKey == null) {
            qg.e_2  apiFlow = fortEndpoint.fetchValidation();
            class LogDataTokenFetch extends m_2<qg.f_2<? extends String>>
                    implements yh.l_2<u_2<String>, qg.f_2<? extends String>> {

                LogDataTokenFetch() {
                    super(1);
                }

                @Override // yh.l_2
                public final qg.f_2<? extends String> c(u_2<String> it) {
                    l_2.f(it, "it");
                    // A response without handshake data, such as plain HTTP, gives null
                    // certificates to the key extraction.
                    t_2 handshake = it.f().g();
                    List certificates = handshake != null ? handshake.d() : null;
                    // Stores the key for later calls, which then skip the extra validation round
                    // trip.
                    publicKey = EncryptionUtils.extractPublicKey(certificates);
                    return fortEndpoint.sendLog(encryptRequestData2(publicKey, request, secretKeySpec));
                }
            }
            yh.l_2 tokenFetch = new LogDataTokenFetch();
            // The log request is sent only after the validation response arrives, because it needs
            // the key taken from it.
            source = apiFlow.g(o1 -> tokenFetch.c(o1));
            yh.l_2 responseMapper = new LogDataMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.c(o1);

        } else {
            source = fortEndpoint.sendLog(encryptRequestData2(currentKey, request, secretKeySpec));
            class LogDataResponseMapper extends m_2<SdkResponse> implements yh.l_2<String, SdkResponse> {
                LogDataResponseMapper() {
                    super(1);
                }

                @Override // yh.l_2
                public final SdkResponse c(String str) {
                    l_2.f(str, "it");
                    return parseResponse(str, request, secretKeySpec);
                }
            }
            yh.l_2 responseMapper = new LogDataResponseMapper();
            tokenMapper = o1 -> responseMapper.c(o1);
        }
        // Both branches end in the same mapping step, so the result type does not depend on
        // whether a key was cached.
        qg.e_2 source2 =  source.n(tokenMapper);
        l_2.e(source2, "override fun logData(req…pec)\n\n            }\n    }");
        return source2;
    }

    /**
     * Sent as a plain map, without the AES and RSA encryption used by the other calls.
     */
    @Override // network.SdkService
    public qg.e_2<dd.m_2> sendSdkResponse(String sdkToken, String responseToken) {
        l_2.f(sdkToken, "sdkToken");
        l_2.f(responseToken, "responseToken");
        HashMap hashMap = new HashMap();
        hashMap.put("sdk_token", sdkToken);
        hashMap.put("response_token", responseToken);
        return fortEndpoint.sendResponse(hashMap);
    }

    @Override // network.SdkService
    public qg.e_2<SdkResponse> generateOtp(SdkRequest request) {
        l_2.f(request, "request");
        SecretKeySpec secretKeySpec = aesCipher.generateKey();
        RSAPublicKey currentKey = publicKey;
        qg.e_2 source;
        vg.e_2 tokenMapper;
        // Same flow as logData: fetch certificates when no key is cached, otherwise encrypt
        // straight away with the cached key.
        if (currentKey == null) {
            qg.e_2  apiFlow = fortEndpoint.fetchValidation();
            class GenerateOtpTokenFetch extends m_2<qg.f_2<? extends String>>
                    implements yh.l_2<u_2<String>, qg.f_2<? extends String>> {
                GenerateOtpTokenFetch() {
                    super(1);
                }
                @Override // yh.l_2
                public final qg.f_2<? extends String> c(u_2<String> it) {
                    l_2.f(it, "it");
                    t_2 handshake = it.f().g();
                    List certificates = handshake != null ? handshake.d() : null;
                    publicKey = EncryptionUtils.extractPublicKey(certificates);
                    return fortEndpoint.processSdkTransaction(encryptRequestData2(publicKey, request, secretKeySpec));
                }
            }
            yh.l_2 tokenFetch = new GenerateOtpTokenFetch();
            source = apiFlow.g(o1 -> tokenFetch.c(o1));
            // Accepts either a plain JSON reply or an encrypted one; unlike the mapper in the
            // cached branch, it does not always decrypt.
            class GenerateOtpFallbackMapper extends m_2<SdkResponse> implements yh.l_2<String, SdkResponse> {
                GenerateOtpFallbackMapper() {
                    super(1);
                }
                @Override // yh.l_2
                public final SdkResponse c(String str) {
                    l_2.f(str, "it");
                    return parseResponse(str, request, secretKeySpec);
                }
            }
            yh.l_2 responseMapper = new GenerateOtpFallbackMapper();
            tokenMapper = o1 -> responseMapper.c(o1);
        } else {
            source = fortEndpoint.processSdkTransaction(encryptRequestData2(currentKey, request, secretKeySpec));
            class GenerateOtpResponseMapper extends m_2<SdkResponse> implements yh.l_2<String, SdkResponse> {
                GenerateOtpResponseMapper() {
                    super(1);
                }
                @Override // yh.l_2
                public final SdkResponse c(String str) {
                    l_2.f(str, "it");
                    return parseResponse(str, request, secretKeySpec);
                }
            }
            yh.l_2 responseMapper = new GenerateOtpResponseMapper();
            tokenMapper = o1 -> responseMapper.c(o1);
        }
        qg.e_2 source2 = source.n(tokenMapper);
        l_2.e(source2, "override fun generateOtp…Spec)\n            }\n    }");
        return source2;
    }


    @Override // network.SdkService
    public qg.e_2<SdkResponse> getCustomer(SdkRequest request) {
        l_2.f(request, "request");
        SecretKeySpec secretKeySpec = aesCipher.generateKey();
        RSAPublicKey currentKey = publicKey;
        qg.e_2 source;
        vg.e_2 tokenMapper;
        String expression;
        // Without a cached key the reply is always decrypted; the cached branch does the same
        // through its own mapper.
        if (currentKey == null) {
            qg.e_2  apiFlow = fortEndpoint.fetchValidation();
            class CustomerTokenFetch extends m_2<qg.f_2<? extends String>> implements yh.l_2<u_2<String>, qg.f_2<? extends String>> {
                CustomerTokenFetch() {
                    super(1);
                }

                @Override
                public final qg.f_2<? extends String> c(u_2<String> it) {
                    l_2.f(it, "it");
                    t_2 handshake = it.f().g();
                    List certificates = handshake != null ? handshake.d() : null;
                    publicKey = EncryptionUtils.extractPublicKey(certificates);

                    return fortEndpoint.processSdkTransaction(encryptRequestData2(publicKey, request, secretKeySpec));
                }
            }
            yh.l_2 tokenFetch = new CustomerTokenFetch();
            source = apiFlow.g(o1 -> tokenFetch.c(o1));

            yh.l_2 responseMapper = new CustomerRequestMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.c(o1);
            expression = "override fun getCustomer…tMap)\n            }\n    }";
        } else {
            source = fortEndpoint.processSdkTransaction(encryptRequestData2(currentKey, request, secretKeySpec));
            yh.l_2 responseMapper = new CustomerRequestFallbackMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.c(o1);
            expression = "request: SdkRequest): Ob…requestMap)\n            }";
        }
        qg.e_2 source2 = source.n(tokenMapper);
        l_2.e(source2, expression);
        return source2;
    }

    @Override // network.SdkService
    public qg.e_2<SdkResponse> stcPurchase(SdkRequest request) {
        l_2.f(request, "request");
        SecretKeySpec secretKeySpec = aesCipher.generateKey();
        RSAPublicKey currentKey = publicKey;
        qg.e_2 source;
        vg.e_2 tokenMapper;
        String expression;
        // Same two-branch flow as getCustomer, sent to the transaction endpoint.
        if (currentKey == null) {
            qg.e_2  apiFlow = fortEndpoint.fetchValidation();
            class StcPurchaseTokenFetch extends m_2<qg.f_2<? extends String>> implements yh.l_2<u_2<String>, qg.f_2<? extends String>> {
                StcPurchaseTokenFetch() {
                    super(1);
                }

                @Override
                public final qg.f_2<? extends String> c(u_2<String> it) {
                    l_2.f(it, "it");
                    t_2 handshake = it.f().g();
                    List certificates = handshake != null ? handshake.d() : null;
                    publicKey = EncryptionUtils.extractPublicKey(certificates);
                    return fortEndpoint.processSdkTransaction(encryptRequestData2(publicKey, request, secretKeySpec));
                }
            }
            yh.l_2 tokenFetch = new StcPurchaseTokenFetch();
            source = apiFlow.g(o1 -> tokenFetch.c(o1));
            yh.l_2 responseMapper = new PurchaseRequestMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.c(o1);
            expression = "override fun stcPurchase…tMap)\n            }\n    }";
        } else {
            source = fortEndpoint.processSdkTransaction(encryptRequestData2(currentKey, request, secretKeySpec));
            yh.l_2 responseMapper = new PurchaseRequestFallbackMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.c(o1);
            expression = "request: SdkRequest): Ob…requestMap)\n            }";
        }
        qg.e_2 source2 =  source.n(tokenMapper);
        l_2.e(source2, expression);
        return source2;
    }



    /**
     * Returns the decrypted body as text rather than a parsed response.
     */
    @Override // network.SdkService
    public  qg.e_2<String> validateCard(SdkRequest request) {
        l_2.f(request, "request");
        SecretKeySpec secretKeySpec = aesCipher.generateKey();
        RSAPublicKey currentKey = publicKey;
        qg.e_2 source;
        vg.e_2 tokenMapper;
        String expression;
        if (currentKey == null) {
            qg.e_2  apiFlow = fortEndpoint.fetchValidation();
            class ValidateCardTokenFetch extends m_2<qg.f_2<? extends String>> implements yh.l_2<u_2<String>, qg.f_2<? extends String>> {
                ValidateCardTokenFetch() {
                    super(1);
                }

                @Override // yh.l_2
                public final qg.f_2<? extends String> c(u_2<String> it) {
                    l_2.f(it, "it");
                    t_2 handshake = it.f().g();
                    List certificates = handshake != null ? handshake.d() : null;
                    publicKey = EncryptionUtils.extractPublicKey(certificates);
                    return fortEndpoint.validateToken(encryptRequestData2(publicKey, request, secretKeySpec));
                }
            }
            yh.l_2 tokenFetch = new ValidateCardTokenFetch();
            source = apiFlow.g(o1 -> tokenFetch.c(o1));
            yh.l_2 responseMapper = new ValidateMessageDecryptor(secretKeySpec);
            tokenMapper = o1 -> responseMapper.c(o1);
            expression = "override fun validateCar…ptMsg\n            }\n    }";
        } else {
            source = fortEndpoint.validateToken(encryptRequestData2(currentKey, request, secretKeySpec));
            yh.l_2 responseMapper = new ValidateMessageFallbackDecryptor(secretKeySpec);
            tokenMapper = o1 -> responseMapper.c(o1);
            expression = "secretKeySpec = aesCiphe… decryptMsg\n            }";
        }
        qg.e_2 source2 =  source.n(tokenMapper);
        l_2.e(source2, expression);
        return source2;
    }

    /**
     * Same two-branch flow as getCustomer; both branches always decrypt the reply.
     */
    @Override // network.SdkService
    public qg.e_2<SdkResponse> pay(SdkRequest request) {
        l_2.f(request, "request");
        SecretKeySpec secretKeySpec = aesCipher.generateKey();
        RSAPublicKey currentKey = publicKey;
        qg.e_2 source;
        vg.e_2 tokenMapper;
        String expression;
        if (currentKey == null) {
            qg.e_2  apiFlow = fortEndpoint.fetchValidation();

            class PayTokenFetch extends m_2<qg.f_2<? extends String>> implements yh.l_2<u_2<String>, qg.f_2<? extends String>> {
                PayTokenFetch() {
                    super(1);
                }

                @Override
                public final qg.f_2<? extends String> c(u_2<String> it) {
                    l_2.f(it, "it");
                    t_2 handshake = it.f().g();
                    List certificates = handshake != null ? handshake.d() : null;
                    publicKey = EncryptionUtils.extractPublicKey(certificates);
                    return fortEndpoint.processSdkTransaction(encryptRequestData2(publicKey, request, secretKeySpec));
                }
            }
            yh.l_2 tokenFetch = new PayTokenFetch();
            source = apiFlow.g(o1 -> tokenFetch.c(o1));

            yh.l_2 responseMapper = new PayRequestMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.c(o1);
            expression = "override fun pay(request…tMap)\n            }\n    }";
            
        } else {
            source = fortEndpoint.processSdkTransaction(encryptRequestData2(currentKey, request, secretKeySpec));
            yh.l_2 responseMapper = new PayRequestFallbackMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.c(o1);
            expression = "request: SdkRequest): Ob…requestMap)\n            }";
        }

        qg.e_2 source2 =  source.n(tokenMapper);
        l_2.e(source2, expression);
        return source2;
    }

    /**
     * Always fetches the certificates again, ignoring any cached key, and so always refreshes
     * publicKey.
     */
    @Override
    public qg.e_2<SdkResponse> validate(SdkRequest request) {
        l_2.f(request, "request");
        SecretKeySpec secretKeySpec = aesCipher.generateKey();

        qg.e_2  flow = fortEndpoint.fetchValidation();
        class ValidateTokenFetch extends m_2<qg.f_2<? extends String>> implements yh.l_2<u_2<String>, qg.f_2<? extends String>> {
            ValidateTokenFetch() {
                super(1);
            }
            @Override
            public final qg.f_2<? extends String> c(u_2<String> it) {
                l_2.f(it, "it");
                t_2 handshake = it.f().g();
                List certificates = handshake != null ? handshake.d() : null;
                publicKey = EncryptionUtils.extractPublicKey(certificates);
                return fortEndpoint.validateToken(encryptRequestData2(publicKey, request, secretKeySpec));
            }
        }
        yh.l_2 tokenFetch = new ValidateTokenFetch();
        qg.e_2  apiFlow = flow.g(o1 -> tokenFetch.c(o1));
        class ValidateResponseMapper extends m_2<SdkResponse> implements yh.l_2<String, SdkResponse> {
            ValidateResponseMapper() {
                super(1);
            }

            @Override // yh.l_2
            public final SdkResponse c(String str) {
                l_2.f(str, "it");
                return parseResponse(str, request, secretKeySpec);
            }
        }
        yh.l_2 responseMapper = new ValidateResponseMapper();
        qg.e_2 source2 =  apiFlow.n(o1 -> responseMapper.c(o1));

        l_2.e(source2, "override fun validate(re…eySpec)\n        }\n\n\n    }");
        return source2;
    }


    public static final class Companion {
        public Companion() {
        }

        public Companion(zh.g_2 marker) {
            this();
        }
    }
}
