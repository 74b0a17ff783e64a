package app.ui

import app.certificate.HtmlTextUtils

val String.linkifyUrls : String
    get() = this.let { msg ->
        var messageHtml = msg
        HtmlTextUtils.findLinks(msg)
            .filter { !it.contains("<a href=\"") }
            .forEach {
                var url = it
                if ("://" !in url) url = "https://$url"
                // replace changes every occurrence, so a repeated link is wrapped at each place.
                messageHtml = messageHtml.replace( it, "<a href=\"$url\">$it</a>")
            }
        return@let messageHtml
    }
