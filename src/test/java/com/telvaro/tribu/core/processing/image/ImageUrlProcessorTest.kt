package com.telvaro.tribu.core.processing.image

import org.junit.Assert.assertEquals
import org.junit.Test

/** The image lists ask for a picture at the size they show it: the marker picks a served size. */
class ImageUrlProcessorTest {
    private val processor = ImageUrlProcessor()

    @Test
    fun markedUrlAsksForTheNarrowestServedSizeThatCovers() {
        val url = ImageUrlProcessor.addTypeToUrl("https://cdn/o/logo.jpg", 1)!!
        assertEquals("https://cdn/o/logo__type-1__.jpg", url)
        assertEquals("https://cdn/o/logo_750_440.jpg", processor.processUrl(url, 700, 400))
        assertEquals("https://cdn/o/logo_1242_730.jpg", processor.processUrl(url, 1200, 800))
    }

    @Test
    fun typeWithoutSizesKeepsTheAskedSizeAndPlainUrlsStay() {
        assertEquals("a/b_33_44.jpg", processor.processUrl("a/b__type-5__.jpg", 33, 44))
        assertEquals("a/b.jpg", processor.processUrl("a/b.jpg", 33, 44))
        assertEquals("nodot", ImageUrlProcessor.addTypeToUrl("nodot", 4))
    }
}
