// Stand-in for the payment gateway's server, which can't be had here: HTTPS on loopback under a
// freshly generated RSA certificate. It opens each encrypted request with the certificate's private
// key and answers with the request's fields, encrypted under the request's own AES key. It does
// its crypto with javax.crypto itself, not with the project's classes. It never reports a payment
// as made: transaction answers carry "status": "unpaid".
package gateway;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StubGateway extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    private final HeldCertificate certificate;
    private final SecureRandom random = new SecureRandom();

    /** Over TLS when [tls], else over plain HTTP, as a misconfigured gateway would be. */
    public StubGateway(boolean tls) throws IOException {
        String host = InetAddress.getLoopbackAddress().getCanonicalHostName();
        certificate = new HeldCertificate.Builder().rsa2048().addSubjectAlternativeName(host).build();
        if (tls) {
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        }
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    public HttpUrl url() {
        return server.url("/");
    }

    /** A client that trusts this gateway's certificate. */
    public OkHttpClient client() {
        HandshakeCertificates trusted = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        return new OkHttpClient.Builder().sslSocketFactory(trusted.sslSocketFactory(), trusted.trustManager()).build();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        String body = request.getBody().readUtf8();
        try {
            if (path.equals("/FortAPI/sdk/response")) {
                return new MockResponse().setBody(JsonParser.parseString(body).getAsJsonObject().toString());
            }
            if (path.equals("/FortAPI/sdk/validate") && body.isEmpty()) {
                return new MockResponse();
            }
            if (!path.equals("/FortAPI/sdk/validate") && !path.equals("/FortAPI/sdk/logging") && !path.equals("/FortAPI/sdk/processSdkTnx")) {
                return new MockResponse().setResponseCode(404);
            }
            String[] parts = body.split(":");
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, certificate.keyPair().getPrivate());
            SecretKeySpec key = new SecretKeySpec(rsa.doFinal(Base64.getDecoder().decode(parts[0])), "AES");
            JsonObject fields = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, key, parts[1]))
                    .getAsJsonObject().getAsJsonObject("requestMap");
            if (path.equals("/FortAPI/sdk/processSdkTnx")) {
                fields.addProperty("status", "unpaid");
            }
            return new MockResponse().setBody(aes(Cipher.ENCRYPT_MODE, key, fields.toString()));
        } catch (GeneralSecurityException | RuntimeException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    /** AES-GCM; the 12-byte IV stands in front of the ciphertext, the whole in Base64. */
    private String aes(int mode, SecretKeySpec key, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (mode == Cipher.DECRYPT_MODE) {
            ByteBuffer message = ByteBuffer.wrap(Base64.getDecoder().decode(text));
            byte[] iv = new byte[12];
            message.get(iv);
            cipher.init(mode, key, new GCMParameterSpec(128, iv));
            byte[] plain = cipher.doFinal(message.array(), 12, message.remaining());
            return new String(plain, StandardCharsets.UTF_8);
        }
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        cipher.init(mode, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
    }
}
