/*
 * Rewrites a "__type-N__" token in an image URL into a "_W_H" size chosen from a fixed list for
 * that type. addTypeToUrl inserts the token before the last dot. processUrl later finds it, reads
 * N and asks getOptimalSizeForType for a size that covers the requested width and height. Each
 * instance builds its size lists once in init and sorts them by width, and the lookup depends on
 * that order.
 */
package com.telvaro.tribu.core.processing.image

import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern

class ImageUrlProcessor {
  private val mOrganizationLogoSizes: MutableList<Size>
  private val mOrganizationImageSizes: MutableList<Size>
  private val mOpportunityImageSizes: MutableList<Size>
  private val mOpportunityLogoImageSizes: MutableList<Size>
  private val mUserImageSizes: MutableList<Size>
  private val mOpportunityDiscoveryImageSizes: MutableList<Size>

  private val mPostAttachment: MutableList<Size>
  /**
   * Ordering compares width only, so the sorted lists ignore height.
   */
  private inner class Size(
      val width: Int,
      val height: Int
  ) : Comparable<Size> {

    // A size covers a request only when both its width and its height are at least as large.
    fun canCover(width: Int, height: Int): Boolean {
      return this.width >= width && this.height >= height
    }

    override fun compareTo(other: Size): Int {
      return this.width.compareTo(other.width)
    }
  }

  init {
    mOrganizationLogoSizes = ArrayList()
    mOrganizationLogoSizes.add(Size(60, 60))
    mOrganizationLogoSizes.add(Size(100, 100))
    mOrganizationLogoSizes.add(Size(120, 120))
    mOrganizationLogoSizes.add(Size(150, 150))
    mOrganizationLogoSizes.add(Size(180, 180))
    mOrganizationLogoSizes.add(Size(200, 200))
    mOrganizationLogoSizes.add(Size(240, 240))
    mOrganizationLogoSizes.add(Size(300, 300))
    mOrganizationLogoSizes.add(Size(400, 400))
    mOrganizationImageSizes = ArrayList()
    mOrganizationImageSizes.add(Size(640, 375))
    mOrganizationImageSizes.add(Size(750, 440))
    mOrganizationImageSizes.add(Size(1242, 730))
    mOrganizationImageSizes.add(Size(1125, 803))
    mOpportunityLogoImageSizes = ArrayList()
    mOpportunityLogoImageSizes.add(Size(60, 60))
    mOpportunityLogoImageSizes.add(Size(100, 100))
    mOpportunityLogoImageSizes.add(Size(120, 120))
    mOpportunityLogoImageSizes.add(Size(150, 150))
    mOpportunityLogoImageSizes.add(Size(180, 180))
    mOpportunityLogoImageSizes.add(Size(200, 200))
    mOpportunityLogoImageSizes.add(Size(240, 240))
    mOpportunityLogoImageSizes.add(Size(300, 300))
    mOpportunityLogoImageSizes.add(Size(400, 400))
    mOpportunityImageSizes = ArrayList()
    mOpportunityImageSizes.add(Size(640, 375))
    mOpportunityImageSizes.add(Size(750, 440))
    mOpportunityImageSizes.add(Size(1242, 730))
    mOpportunityImageSizes.add(Size(1125, 803))
    mUserImageSizes = ArrayList()
    mUserImageSizes.add(Size(50, 50))
    mUserImageSizes.add(Size(75, 75))
    mUserImageSizes.add(Size(100, 100))
    mUserImageSizes.add(Size(150, 150))
    mUserImageSizes.add(Size(200, 200))
    mUserImageSizes.add(Size(300, 300))
    mUserImageSizes.add(Size(400, 400))
    mUserImageSizes.add(Size(640, 375))
    mUserImageSizes.add(Size(750, 440))
    mUserImageSizes.add(Size(1242, 730))
    mUserImageSizes.add(Size(1125, 803))
    mOpportunityDiscoveryImageSizes = ArrayList()
    mOpportunityDiscoveryImageSizes.add(Size(320, 392))
    mOpportunityDiscoveryImageSizes.add(Size(374, 460))
    mOpportunityDiscoveryImageSizes.add(Size(621, 761))
    mOpportunityDiscoveryImageSizes.add(Size(562, 840))
    mPostAttachment = ArrayList()
    mPostAttachment.add(Size(640, 568))
    mPostAttachment.add(Size(750, 667))
    mPostAttachment.add(Size(1242, 1104))
    mPostAttachment.add(Size(1125, 1218))
    // The sort is stable and by width, so 1125x803 moves ahead of 1242x730 in the lists that hold
    // both.
    Collections.sort(mOrganizationLogoSizes)
    Collections.sort(mOrganizationImageSizes)
    Collections.sort(mOpportunityImageSizes)
    Collections.sort(mUserImageSizes)
    Collections.sort(mOpportunityDiscoveryImageSizes)
    Collections.sort(mPostAttachment)
  }

  fun processUrl(original: String, width: Int, height: Int): String {
    var modified = original
    // find() takes the first token anywhere in the URL, and replaceFirst below rewrites only that
    // one.
    val matcher = PATTERN.matcher(original)
    if (matcher.find()) {
      var type = -1
      try {
        type = Integer.parseInt(matcher.group(1))
      } catch (e: NumberFormatException) {
        // An unparseable type keeps -1, which has no size list.
      }
      // A type with no size list, such as 5 or -1, gets null here, so the requested width and
      // height are written unchanged.
      var chosenSize: Size? = getOptimalSizeForType(type, width, height)
      if (chosenSize == null) {
        chosenSize = Size(width, height)
      }
      // Locale.US keeps the digits ASCII whatever the device locale.
      val newResolution = String.format(Locale.US, "_%s_%s", chosenSize.width, chosenSize.height)
      // The whole token, type included, is replaced: "a__type-0__.jpg" requested at 110x110
      // becomes "a_120_120.jpg".
      modified = matcher.replaceFirst(newResolution)
    }
    return modified
  }

  private fun getOptimalSizeForType(type: Int, width: Int, height: Int): Size? {
    var allowedSizes: List<Size>? = null
    when (type) {
      0 -> allowedSizes = mOrganizationLogoSizes
      1 -> allowedSizes = mOrganizationImageSizes
      2 -> allowedSizes = mOpportunityImageSizes
      3 -> allowedSizes = mOpportunityLogoImageSizes
      4 -> allowedSizes = mUserImageSizes
      6 -> allowedSizes = mOpportunityDiscoveryImageSizes
      7 -> allowedSizes = mPostAttachment
    }
    // The lists are sorted by width, so the first covering entry is the narrowest that fits. The
    // lists are filled in init and never empty, so indexing the last entry is in range.
    allowedSizes?.let { allowedIt ->
      allowedIt.forEach {
        if (it.canCover(width, height)) {
          return it
        }
      }
      // With no cover, the widest entry is returned, which may not be the tallest. For type 1 at
      // 1200x760, 1125x803 is too narrow and 1242x730 too short, so 1242x730 is used.
      return allowedIt[allowedIt.size - 1]
    }
    return null
  }

  companion object {
    /**
     * Group 1 also accepts forms like "1-2", which fail parseInt and fall back to -1.
     */
    private val PATTERN =
        Pattern.compile("__type-((?:-?\\d+)+)__")
    fun addTypeToUrl(original: String?, type: Int): String? {
      if (original == null || original.isEmpty()) {
        return original
      }
      val extensionIndex =
          original.lastIndexOf(".")

      // A string with no dot, or with its only dot at index 0, is returned without a token.
      if (extensionIndex <= 0) {
        return original
      }

      val modified = StringBuilder(original)
      val typeString = String.format(Locale.US, "__type-%s__", type)

      // Inserting at the dot places the token before the extension: "photo.jpg" with type 4
      // becomes "photo__type-4__.jpg".
      modified.insert(extensionIndex, typeString)
      return modified.toString()
    }
  }
}
