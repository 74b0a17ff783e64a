// Stand-in for the identity server's card login (a sign-in service that can't be had here): the
// paths of app.network2.AuthnApi. A service asks for a login with addRequest; the card's login
// (Login2) answers with that service's address, the hybrid one (X509AuthIbrido) with a one-time
// code, when the card's certificate was issued by the card issuer, is in force and signed the request.
// Its login link carries the text that the app shows on the PIN screen (opText).
package server

import nfccard.CardIssuer
import java.net.URLDecoder
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.UUID

object AuthnServer {
    private val requests = mutableMapOf<String, String>()
    /** The one-time codes given out, by request. */
    val codes = mutableMapOf<String, String>()

    /** A service's login request: returns the request to hand to the app; [serviceUrl] is where the login leads. */
    fun addRequest(serviceUrl: String): String = UUID.randomUUID().toString().also { requests[it] = serviceUrl }

    /**
     * The text that the server's login link gives the app (opText): for a login the PIN screen's
     * instruction, with the ways out of a blocked PIN or a lost PUK; for a hybrid one the authorization.
     */
    fun opText(hybrid: Boolean) = if (hybrid) "Autorizzi l'accesso al servizio con la tua carta?" else
        "Inserisci le ultime 4 cifre del PIN per accedere al servizio.<br>PIN bloccato? <a href=\"RESET_IT_PIN\">Sblocca la carta</a> con il PUK.<br>" +
            "PUK smarrito? <a href=\"RESET_IT_PUK\">Recupera il PUK</a>"

    fun install() {
        StubServer.route("POST", "/idp/Authn/SSL/Login2") { login(it, hybrid = false) }
        StubServer.route("POST", "/idp/Authn/SSL/X509AuthIbrido") { login(it, hybrid = true) }
    }

    private fun login(req: Request, hybrid: Boolean): Response {
        val form = req.body.split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val request = form["authnRequest"] ?: return Response(400, "richiesta mancante", "text/plain")
        val serviceUrl = requests[request] ?: return Response(400, "richiesta sconosciuta", "text/plain")
        val cert = try {
            CertificateFactory.getInstance("X.509").generateCertificate(Base64.getDecoder().decode(form["certificate"])
                .inputStream()) as X509Certificate
        } catch (e: Exception) { return Response(401, "certificato non valido", "text/plain") }
        val valid = try {
            cert.verify(CardIssuer.keys.public); cert.checkValidity()
            Signature.getInstance("SHA256withRSA").run {
                initVerify(cert.publicKey); update(request.toByteArray()); verify(Base64.getDecoder().decode(form["signature"]))
            }
        } catch (e: Exception) { false }
        if (!valid) return Response(401, "certificato non valido", "text/plain")
        requests.remove(request)
        if (!hybrid) return Response(200, serviceUrl, "text/plain")
        val code = (100000..999999).random().toString()
        codes[request] = code
        return Response(200, code, "text/plain")
    }
}
