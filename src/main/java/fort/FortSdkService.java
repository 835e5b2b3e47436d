/*
 * Implements SdkService by posting requests to the FortApi endpoints and mapping the replies to
 * SdkResponse or String. Each call makes a fresh AES key and serializes the SdkRequest with Gson.
 * It then passes the JSON, the server's RSA public key and the AES key to EncryptionUtils. The RSA
 * key lives in the static publicKey field, shared by all instances. While that field is null, a
 * call first posts to fetchValidation, takes the key from the peer certificates of the TLS
 * handshake and stores it, and only then sends the real request inside flatMap. validate always
 * takes that fetch path, so it also refreshes the cached key.
 */
package fort;

import cipher.AesCipher;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import encryption.EncryptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import model.SdkRequest;
import model.SdkResponse;

import network.SdkService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import response.SdkResponseFactory;

import okhttp3.Handshake;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FortSdkService implements SdkService {
    /**
     * Shared by this class and every mapper class in the package: generateKey makes each call's
     * AES key, and decrypt opens the replies.
     */
    public static final AesCipher aesCipher = new AesCipher();

    /**
     * Serializes SdkRequest in encryptRequest and is handed to SdkResponseFactory to build
     * responses. The mapper classes reach it through this static field.
     */
    public static final Gson jsonMapper = new Gson();
    /**
     * Static and mutable. Each token-fetch step writes it after a fetchValidation reply, and each
     * request method reads it once at the start, so a key fetched through one instance is reused
     * by all others. It stays null until the first fetch completes.
     */
    public static RSAPublicKey publicKey;
    /**
     * Every network call in this class goes through this endpoint, which is fixed at construction.
     */
    public final FortApi fortEndpoint;

    /**
     * A null FortApi throws at once from Kotlin's parameter check, with fortEndpoint named in the
     * message.
     */
    public FortSdkService(FortApi fortApi) {
        Intrinsics.checkNotNullParameter(fortApi, "fortEndpoint");
        this.fortEndpoint = fortApi;
    }

    /**
     * Gson serializes the request with SdkRequest.class as its declared type. Encryption with the
     * RSA key and the per-call AES key is left to EncryptionUtils, and the same secretKeySpec is
     * later given to the reply mapper.
     */
    public final String encryptRequest(RSAPublicKey key, SdkRequest request, SecretKeySpec secretKeySpec) {
        return EncryptionUtils.encryptRequestData(jsonMapper.toJson(request, SdkRequest.class), key, secretKeySpec);
    }

    // A plain JSON body is returned as is; anything else is AES-encrypted and gets decrypted first.
    public final SdkResponse parseResponse(String str, SdkRequest request, SecretKeySpec secretKeySpec) {
        SdkResponse result;
        try {
            // Only a probe, and the parsed object is discarded. The JSONObject constructor throws
            // JSONException for any text that is not a JSON object, so both an encrypted string
            // and a JSON array like [1] take the decrypt branch, while {"a":1} is parsed directly.
            new JSONObject(str);
            result = SdkResponseFactory.fromJson(jsonMapper, str, request.getRequestMap());
        } catch (JSONException unused) {
            // Nothing here is caught. Inside Observable.map, RxJava turns an exception thrown by
            // decrypt or by SdkResponseFactory into onError on the returned stream.
            result = SdkResponseFactory.fromJson(jsonMapper, aesCipher.decrypt(str, secretKeySpec), request.getRequestMap());
        }
        return result;
    }


    /**
     * Sends a log entry through sendLog. With no cached key, it fetches one first and decrypts the
     * reply with LogDataMapper. With a cached key, it encrypts right away and maps the reply with
     * parseResponse, which also accepts a plain JSON body.
     */
    @Override // network.SdkService
    public Observable<SdkResponse> logData(SdkRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        // A new AES key for this call only. The inner classes and mappers capture it, so the reply
        // is opened with the same key that went into the request.
        SecretKeySpec secretKeySpec = aesCipher.generateKey();
        // Read once into a local, so the branch test and the encryption below use one value even
        // if another call replaces publicKey in the meantime.
        RSAPublicKey currentKey = publicKey;
        Observable source;
        Function tokenMapper;
        if (currentKey == null) {
            Observable  apiFlow = fortEndpoint.fetchValidation();
            class LogDataTokenFetch extends Lambda<ObservableSource<? extends String>>
                    implements Function1<Response<String>, ObservableSource<? extends String>> {

                LogDataTokenFetch() {
                    super(1);
                }

                @Override // Function1
                public final ObservableSource<? extends String> invoke(Response<String> it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    Handshake handshake = it.raw().handshake();
                    // handshake() is null for a response that did not come over TLS, and then null
                    // is passed on as the certificate list.
                    List certificates = handshake != null ? handshake.peerCertificates() : null;
                    publicKey = EncryptionUtils.extractPublicKey(certificates);
                    return fortEndpoint.sendLog(encryptRequest(publicKey, request, secretKeySpec));
                }
            }
            Function1 tokenFetch = new LogDataTokenFetch();
            // flatMap puts the log request after the validation reply, so encryption waits until
            // the key is known.
            source = apiFlow.flatMap(o1 -> tokenFetch.invoke(o1));
            // In this branch the reply always goes through decrypt, with no plain JSON check.
            Function1 responseMapper = new LogDataMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.invoke(o1);

        } else {
            // encryptRequest runs here, while logData itself executes, not when the returned
            // Observable is subscribed.
            source = fortEndpoint.sendLog(encryptRequest(currentKey, request, secretKeySpec));
            class LogDataResponseMapper extends Lambda<SdkResponse> implements Function1<String, SdkResponse> {
                LogDataResponseMapper() {
                    super(1);
                }

                @Override // Function1
                public final SdkResponse invoke(String str) {
                    Intrinsics.checkNotNullParameter(str, "it");
                    // Delegates to parseResponse, so a plain JSON reply is accepted in this
                    // branch.
                    return parseResponse(str, request, secretKeySpec);
                }
            }
            Function1 responseMapper = new LogDataResponseMapper();
            tokenMapper = o1 -> responseMapper.invoke(o1);
        }
        // Both branches end in a String stream, which the mapper chosen above turns into an
        // SdkResponse.
        return source.map(tokenMapper);
    }

    /**
     * Posts the two tokens as a plain map under the keys sdk_token and response_token. It neither
     * uses the public key nor encrypts, and it returns the server JSON unchanged.
     */
    @Override // network.SdkService
    public Observable<JsonObject> sendSdkResponse(String sdkToken, String responseToken) {
        Intrinsics.checkNotNullParameter(sdkToken, "sdkToken");
        Intrinsics.checkNotNullParameter(responseToken, "responseToken");
        HashMap hashMap = new HashMap();
        hashMap.put("sdk_token", sdkToken);
        hashMap.put("response_token", responseToken);
        return fortEndpoint.sendResponse(hashMap);
    }

    /**
     * Same flow as logData, but it posts to processSdkTransaction. Both branches parse the reply
     * through parseResponse, so a plain JSON reply is accepted with or without a cached key,
     * unlike in getCustomer, stcPurchase and pay.
     */
    @Override // network.SdkService
    public Observable<SdkResponse> generateOtp(SdkRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        SecretKeySpec secretKeySpec = aesCipher.generateKey();
        RSAPublicKey currentKey = publicKey;
        Observable source;
        Function tokenMapper;
        if (currentKey == null) {
            Observable  apiFlow = fortEndpoint.fetchValidation();
            class GenerateOtpTokenFetch extends Lambda<ObservableSource<? extends String>>
                    implements Function1<Response<String>, ObservableSource<? extends String>> {
                GenerateOtpTokenFetch() {
                    super(1);
                }
                @Override // Function1
                public final ObservableSource<? extends String> invoke(Response<String> it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    Handshake handshake = it.raw().handshake();
                    List certificates = handshake != null ? handshake.peerCertificates() : null;
                    // Overwrites the shared key even if another call set it after this call read
                    // null.
                    publicKey = EncryptionUtils.extractPublicKey(certificates);
                    return fortEndpoint.processSdkTransaction(encryptRequest(publicKey, request, secretKeySpec));
                }
            }
            Function1 tokenFetch = new GenerateOtpTokenFetch();
            source = apiFlow.flatMap(o1 -> tokenFetch.invoke(o1));
            // Despite its name, it does the same work as GenerateOtpResponseMapper below: both
            // call parseResponse with this call's request and key.
            class GenerateOtpFallbackMapper extends Lambda<SdkResponse> implements Function1<String, SdkResponse> {
                GenerateOtpFallbackMapper() {
                    super(1);
                }
                @Override // Function1
                public final SdkResponse invoke(String str) {
                    Intrinsics.checkNotNullParameter(str, "it");
                    return parseResponse(str, request, secretKeySpec);
                }
            }
            Function1 responseMapper = new GenerateOtpFallbackMapper();
            tokenMapper = o1 -> responseMapper.invoke(o1);
        } else {
            // Encrypted immediately with the key read at the top of the method.
            source = fortEndpoint.processSdkTransaction(encryptRequest(currentKey, request, secretKeySpec));
            class GenerateOtpResponseMapper extends Lambda<SdkResponse> implements Function1<String, SdkResponse> {
                GenerateOtpResponseMapper() {
                    super(1);
                }
                @Override // Function1
                public final SdkResponse invoke(String str) {
                    Intrinsics.checkNotNullParameter(str, "it");
                    return parseResponse(str, request, secretKeySpec);
                }
            }
            Function1 responseMapper = new GenerateOtpResponseMapper();
            tokenMapper = o1 -> responseMapper.invoke(o1);
        }
        return source.map(tokenMapper);
    }


    /**
     * Posts through processSdkTransaction with the same key handling as logData. Both of its
     * mappers always run decrypt, without the plain JSON check that parseResponse makes.
     */
    @Override // network.SdkService
    public Observable<SdkResponse> getCustomer(SdkRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        SecretKeySpec secretKeySpec = aesCipher.generateKey();
        RSAPublicKey currentKey = publicKey;
        Observable source;
        Function tokenMapper;
        if (currentKey == null) {
            Observable  apiFlow = fortEndpoint.fetchValidation();
            class CustomerTokenFetch extends Lambda<ObservableSource<? extends String>> implements Function1<Response<String>, ObservableSource<? extends String>> {
                CustomerTokenFetch() {
                    super(1);
                }

                @Override
                public final ObservableSource<? extends String> invoke(Response<String> it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    Handshake handshake = it.raw().handshake();
                    List certificates = handshake != null ? handshake.peerCertificates() : null;
                    publicKey = EncryptionUtils.extractPublicKey(certificates);

                    return fortEndpoint.processSdkTransaction(encryptRequest(publicKey, request, secretKeySpec));
                }
            }
            Function1 tokenFetch = new CustomerTokenFetch();
            source = apiFlow.flatMap(o1 -> tokenFetch.invoke(o1));

            // Chosen after a key fetch and applied to the String emitted by the flatMapped
            // request.
            Function1 responseMapper = new CustomerRequestMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.invoke(o1);
        } else {
            source = fortEndpoint.processSdkTransaction(encryptRequest(currentKey, request, secretKeySpec));
            // Chosen when a key was cached; it decodes the reply exactly as CustomerRequestMapper
            // does.
            Function1 responseMapper = new CustomerRequestFallbackMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.invoke(o1);
        }
        return source.map(tokenMapper);
    }

    /**
     * Same structure as getCustomer, differing only in the mapper classes. PurchaseRequestMapper
     * follows a key fetch, and PurchaseRequestFallbackMapper serves a cached key.
     */
    @Override // network.SdkService
    public Observable<SdkResponse> stcPurchase(SdkRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        SecretKeySpec secretKeySpec = aesCipher.generateKey();
        RSAPublicKey currentKey = publicKey;
        Observable source;
        Function tokenMapper;
        if (currentKey == null) {
            Observable  apiFlow = fortEndpoint.fetchValidation();
            class StcPurchaseTokenFetch extends Lambda<ObservableSource<? extends String>> implements Function1<Response<String>, ObservableSource<? extends String>> {
                StcPurchaseTokenFetch() {
                    super(1);
                }

                @Override
                public final ObservableSource<? extends String> invoke(Response<String> it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    Handshake handshake = it.raw().handshake();
                    List certificates = handshake != null ? handshake.peerCertificates() : null;
                    publicKey = EncryptionUtils.extractPublicKey(certificates);
                    return fortEndpoint.processSdkTransaction(encryptRequest(publicKey, request, secretKeySpec));
                }
            }
            Function1 tokenFetch = new StcPurchaseTokenFetch();
            source = apiFlow.flatMap(o1 -> tokenFetch.invoke(o1));
            // The captured secretKeySpec is the one given to encryptRequest inside
            // StcPurchaseTokenFetch, so the reply and the request share a key.
            Function1 responseMapper = new PurchaseRequestMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.invoke(o1);
        } else {
            source = fortEndpoint.processSdkTransaction(encryptRequest(currentKey, request, secretKeySpec));
            Function1 responseMapper = new PurchaseRequestFallbackMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.invoke(o1);
        }
        return source.map(tokenMapper);
    }



    /**
     * Posts to validateToken and returns the decrypted reply as a raw String, not an SdkResponse.
     * Because no SdkResponseFactory call follows, its mappers take only the AES key and not the
     * request.
     */
    @Override // network.SdkService
    public  Observable<String> validateCard(SdkRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        SecretKeySpec secretKeySpec = aesCipher.generateKey();
        RSAPublicKey currentKey = publicKey;
        Observable source;
        Function tokenMapper;
        if (currentKey == null) {
            Observable  apiFlow = fortEndpoint.fetchValidation();
            class ValidateCardTokenFetch extends Lambda<ObservableSource<? extends String>> implements Function1<Response<String>, ObservableSource<? extends String>> {
                ValidateCardTokenFetch() {
                    super(1);
                }

                @Override // Function1
                public final ObservableSource<? extends String> invoke(Response<String> it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    Handshake handshake = it.raw().handshake();
                    List certificates = handshake != null ? handshake.peerCertificates() : null;
                    publicKey = EncryptionUtils.extractPublicKey(certificates);
                    return fortEndpoint.validateToken(encryptRequest(publicKey, request, secretKeySpec));
                }
            }
            Function1 tokenFetch = new ValidateCardTokenFetch();
            source = apiFlow.flatMap(o1 -> tokenFetch.invoke(o1));
            // Used after a key fetch; the reply is decrypted but not parsed.
            Function1 responseMapper = new ValidateMessageDecryptor(secretKeySpec);
            tokenMapper = o1 -> responseMapper.invoke(o1);
        } else {
            source = fortEndpoint.validateToken(encryptRequest(currentKey, request, secretKeySpec));
            // Used with a cached key; it works exactly as ValidateMessageDecryptor does.
            Function1 responseMapper = new ValidateMessageFallbackDecryptor(secretKeySpec);
            tokenMapper = o1 -> responseMapper.invoke(o1);
        }
        // The raw stream type lets the String-to-String mapper produce the declared
        // Observable<String>.
        return source.map(tokenMapper);
    }

    /**
     * Same structure as stcPurchase and getCustomer. PayRequestMapper follows a key fetch and
     * PayRequestFallbackMapper serves a cached key, and both always decrypt.
     */
    @Override // network.SdkService
    public Observable<SdkResponse> pay(SdkRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        SecretKeySpec secretKeySpec = aesCipher.generateKey();
        RSAPublicKey currentKey = publicKey;
        Observable source;
        Function tokenMapper;
        if (currentKey == null) {
            Observable  apiFlow = fortEndpoint.fetchValidation();

            class PayTokenFetch extends Lambda<ObservableSource<? extends String>> implements Function1<Response<String>, ObservableSource<? extends String>> {
                PayTokenFetch() {
                    super(1);
                }

                @Override
                public final ObservableSource<? extends String> invoke(Response<String> it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    Handshake handshake = it.raw().handshake();
                    List certificates = handshake != null ? handshake.peerCertificates() : null;
                    publicKey = EncryptionUtils.extractPublicKey(certificates);
                    // The request is encrypted with the key just stored, not with a value read
                    // earlier.
                    return fortEndpoint.processSdkTransaction(encryptRequest(publicKey, request, secretKeySpec));
                }
            }
            Function1 tokenFetch = new PayTokenFetch();
            source = apiFlow.flatMap(o1 -> tokenFetch.invoke(o1));

            Function1 responseMapper = new PayRequestMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.invoke(o1);
            
        } else {
            // Encrypted with currentKey, so a key fetched concurrently by another call does not
            // affect this request.
            source = fortEndpoint.processSdkTransaction(encryptRequest(currentKey, request, secretKeySpec));
            Function1 responseMapper = new PayRequestFallbackMapper(secretKeySpec, request);
            tokenMapper = o1 -> responseMapper.invoke(o1);
        }

        return source.map(tokenMapper);
    }

    /**
     * Always calls fetchValidation, even when publicKey is already set, so every call refreshes
     * the shared key before posting to validateToken. Unlike validateCard, it maps the reply to an
     * SdkResponse through parseResponse.
     */
    @Override
    public Observable<SdkResponse> validate(SdkRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        SecretKeySpec secretKeySpec = aesCipher.generateKey();

        Observable  flow = fortEndpoint.fetchValidation();
        class ValidateTokenFetch extends Lambda<ObservableSource<? extends String>> implements Function1<Response<String>, ObservableSource<? extends String>> {
            ValidateTokenFetch() {
                super(1);
            }
            @Override
            public final ObservableSource<? extends String> invoke(Response<String> it) {
                Intrinsics.checkNotNullParameter(it, "it");
                Handshake handshake = it.raw().handshake();
                List certificates = handshake != null ? handshake.peerCertificates() : null;
                // Methods that read publicKey after this point use the new value, while calls
                // already past their own key check keep the value they read.
                publicKey = EncryptionUtils.extractPublicKey(certificates);
                return fortEndpoint.validateToken(encryptRequest(publicKey, request, secretKeySpec));
            }
        }
        Function1 tokenFetch = new ValidateTokenFetch();
        Observable  apiFlow = flow.flatMap(o1 -> tokenFetch.invoke(o1));
        class ValidateResponseMapper extends Lambda<SdkResponse> implements Function1<String, SdkResponse> {
            ValidateResponseMapper() {
                super(1);
            }

            @Override // Function1
            public final SdkResponse invoke(String str) {
                Intrinsics.checkNotNullParameter(str, "it");
                return parseResponse(str, request, secretKeySpec);
            }
        }
        Function1 responseMapper = new ValidateResponseMapper();
        // The mapper takes either a plain JSON reply or an encrypted one, as parseResponse does.
        return apiFlow.map(o1 -> responseMapper.invoke(o1));
    }
}
