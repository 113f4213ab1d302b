/*
 * Turns an XML authentication reply string into a Result holding an XmlAuthResponse. It builds a
 * DOM from the string and finds the first AuthenticateSSOUserResult inside the first
 * AuthenticateSSOUserResponse. It then reads the token, the result description and the parsed
 * result state from that element. Any exception raised on the way becomes an ErrorResult instead
 * of propagating.
 */
package app.auth.xml

import app.base2.NetworkResultMapper
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import app.norvator.tv.norvator.model.tvapi.provision.auth.parseXmlAuthResponseState
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.xml.sax.InputSource

fun String.parseSsoAuthResponse(): Result<XmlAuthResponse> {
    return try {
        val factory = DocumentBuilderFactory.newInstance()
        // refuse DOCTYPE declarations where the parser supports it, so no external entities get resolved
        runCatching { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
        val builder = factory.newDocumentBuilder()

        val document = builder.parse(InputSource(StringReader(this)))
        document.documentElement.normalize()

        // Every step uses safe casts and safe calls, so a missing element leaves the fields null
        // instead of throwing; only the first match of each tag is used.
        val response = ((document
            .getElementsByTagName("AuthenticateSSOUserResponse")
            .item(0) as? Element)
            ?.getElementsByTagName("AuthenticateSSOUserResult")
            ?.item(0) as? Element)

        // Tag names are matched literally with their prefixes, because the factory is left at its
        // default of not being namespace-aware.
        val userToken =
            response?.getElementsByTagName("a:Value")?.item(0)?.firstChild?.nodeValue
        val resultElement =
            (response?.getElementsByTagName("a:Result")?.item(0) as? Element)
        val resultDesc =
            resultElement?.getElementsByTagName("b:ResultDescription")?.item(0)?.firstChild?.nodeValue
        // The state is parsed only when the element has text; otherwise result stays null.
        val result = resultElement?.getElementsByTagName("b:Result")?.item(0)?.firstChild?.nodeValue
            ?.parseXmlAuthResponseState()
        // NetworkResultMapper is the receiver here so that its toSuccessResult can be called on
        // the built response.
        NetworkResultMapper.run {
            XmlAuthResponse(
                userToken = userToken,
                result = result,
                message = resultDesc
            ).toSuccessResult()
        }
    } catch (exception: Exception) {
        exception.printStackTrace()
        ErrorResult(exception)
    }
}
