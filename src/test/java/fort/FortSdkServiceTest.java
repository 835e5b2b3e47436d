/*
 * Runs FortSdkService against StubGateway over HTTPS on loopback. Each test reads a call's reply,
 * then drains the requests the stub recorded. This shows whether a certificate fetch, a validate
 * request with an empty body, came before the call. The static publicKey cache is cleared before
 * each test and the server is shut down after it, so no test depends on another's order.
 */
package fort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gateway.StubGateway;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.crypto.spec.SecretKeySpec;

import model.SdkRequest;
import model.SdkResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class FortSdkServiceTest {
    private static final String VALIDATE = "/FortAPI/sdk/validate";
    private static final String TRANSACTION = "/FortAPI/sdk/processSdkTnx";

    private StubGateway gateway;
    private FortSdkService service;
    /**
     * A mutable HashMap copy of the fixed map that Map.of returns.
     */
    private final SdkRequest request = new SdkRequest(new HashMap<>(Map.of("service_command", "PURCHASE", "amount", "1000")));

    @Before
    public void setUp() throws IOException {
        // publicKey is static, so a key cached by an earlier test would otherwise hide the fetch
        // that the first round of assertBothKeyPaths expects.
        FortSdkService.publicKey = null;
        connect(true);
    }

    @After
    public void tearDown() throws IOException {
        gateway.server.shutdown();
    }

    private void connect(boolean tls) throws IOException {
        gateway = new StubGateway(tls);
        // Retrofit uses the first converter that accepts a type. Scalars is listed first, so
        // String replies such as validateCard's pass through as text, and Gson handles the rest.
        FortApi api = new Retrofit.Builder()
                .baseUrl(gateway.url())
                .client(gateway.client())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FortApi.class);
        service = new FortSdkService(api);
    }

    /** The paths the gateway has seen since the last call, an empty body marked as a certificate fetch. */
    private List<String> seen() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        RecordedRequest recorded;
        // A zero timeout returns null as soon as the queue is empty, so the loop only drains
        // requests already recorded.
        while ((recorded = gateway.server.takeRequest(0, TimeUnit.SECONDS)) != null) {
            paths.add(recorded.getBodySize() == 0 ? "fetch " + recorded.getPath() : recorded.getPath());
        }
        return paths;
    }

    /** Without a cached key the call fetches the certificate first; with it, it goes straight out. */
    private void assertBothKeyPaths(Function<SdkRequest, Observable<String>> call, String path, String status) throws InterruptedException {
        // The first round runs with no key cached and expects a fetch before the call. The second
        // reuses the key cached by the first, so only the call's own path is expected.
        for (List<String> expected : List.of(List.of("fetch " + VALIDATE, path), List.of(path))) {
            JsonObject reply = JsonParser.parseString(call.apply(request).blockingFirst()).getAsJsonObject();
            assertEquals("PURCHASE", reply.get("service_command").getAsString());
            assertEquals("1000", reply.get("amount").getAsString());
            // The stub adds "status" only on the transaction path, so the other paths expect null.
            assertEquals(status, reply.has("status") ? reply.get("status").getAsString() : null);
            assertEquals(expected, seen());
        }
    }

    private Function<SdkRequest, Observable<String>> fields(Function<SdkRequest, Observable<SdkResponse>> call) {
        // Turns each SdkResponse into JSON text, so these calls can be checked the same way as
        // validateCard's String reply.
        return request -> call.apply(request).map(response -> FortSdkService.jsonMapper.toJson(response.getResponseMap()));
    }

    @Test
    public void logDataSendsToLogging() throws InterruptedException {
        assertBothKeyPaths(fields(service::logData), "/FortAPI/sdk/logging", null);
    }

    @Test
    public void generateOtpSendsATransaction() throws InterruptedException {
        assertBothKeyPaths(fields(service::generateOtp), TRANSACTION, "unpaid");
    }

    @Test
    public void getCustomerSendsATransaction() throws InterruptedException {
        assertBothKeyPaths(fields(service::getCustomer), TRANSACTION, "unpaid");
    }

    @Test
    public void stcPurchaseSendsATransaction() throws InterruptedException {
        assertBothKeyPaths(fields(service::stcPurchase), TRANSACTION, "unpaid");
    }

    @Test
    public void payIsNeverReportedAsPaid() throws InterruptedException {
        assertBothKeyPaths(fields(service::pay), TRANSACTION, "unpaid");
    }

    @Test
    public void validateCardGivesTheDecryptedReply() throws InterruptedException {
        assertBothKeyPaths(service::validateCard, VALIDATE, null);
    }

    @Test
    public void validateFetchesTheCertificateEveryTime() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            // Unlike the other calls, validate is expected to fetch the certificate on both
            // rounds, so the cached key does not remove the fetch.
            assertEquals("1000", service.validate(request).blockingFirst().getResponseMap().get("amount"));
            assertEquals(Arrays.asList("fetch " + VALIDATE, VALIDATE), seen());
        }
    }

    @Test
    public void sendSdkResponseSendsAPlainMap() throws InterruptedException {
        // The stub echoes this call's JSON body, so the reply shows the field names the tokens
        // were sent under. seen() then shows no certificate fetch.
        JsonObject reply = service.sendSdkResponse("sdk-1", "response-2").blockingFirst();
        assertEquals("sdk-1", reply.get("sdk_token").getAsString());
        assertEquals("response-2", reply.get("response_token").getAsString());
        assertEquals(List.of("/FortAPI/sdk/response"), seen());
    }

    @Test
    public void parseResponseKeepsAPlainJsonBodyOverTheRequest() {
        // The body is plain JSON rather than ciphertext. Its amount 5 replaces the request's 1000,
        // and status 14 is added.
        SdkResponse response = service.parseResponse("{\"amount\":\"5\",\"status\":\"14\"}", request, FortSdkService.aesCipher.generateKey());
        assertEquals(Map.of("service_command", "PURCHASE", "amount", "5", "status", "14"), response.getResponseMap());
    }

    @Test
    public void aReplyUnderAnotherKeyFailsInDecrypt() {
        SecretKeySpec callKey = FortSdkService.aesCipher.generateKey();
        // Encrypted under a second fresh key, so the GCM tag check fails under callKey. The
        // IllegalStateException expected here is the type AesCipher.run wraps such failures in.
        String reply = FortSdkService.aesCipher.encrypt("{\"status\":\"14\"}", FortSdkService.aesCipher.generateKey());
        assertThrows(IllegalStateException.class, () -> new PayRequestMapper(callKey, request).invoke(reply));
    }

    @Test
    public void aGatewayWithoutTlsGivesNoKey() throws IOException {
        // The TLS server from setUp is shut down first, because replacing the gateway field leaves
        // tearDown reaching only the new one.
        gateway.server.shutdown();
        connect(false);
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> service.pay(request).blockingFirst());
        // This message is the one EncryptionUtils.extractPublicKey throws for a null or empty
        // certificate list, which is what a plain HTTP response gives.
        assertEquals("No certificate came with the response", error.getMessage());
        assertNull(FortSdkService.publicKey);
    }
}
