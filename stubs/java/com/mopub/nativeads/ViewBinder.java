// Stand-in: replaces the MoPub SDK's com.mopub.nativeads.ViewBinder (no ads); holds the ad layout's ids.
package com.mopub.nativeads;

/**
 * Keeps only these ids; the library's builder also takes a call-to-action id and extras, which
 * this one lacks.
 */
public class ViewBinder {
  public final int layoutId;
  public final int titleId;
  public final int textId;
  public final int mainImageId;
  public final int iconImageId;
  public final int privacyInformationIconImageId;

  private ViewBinder(Builder builder) {
    layoutId = builder.layoutId;
    titleId = builder.titleId;
    textId = builder.textId;
    mainImageId = builder.mainImageId;
    iconImageId = builder.iconImageId;
    privacyInformationIconImageId = builder.privacyInformationIconImageId;
  }

  public static final class Builder {
    private final int layoutId;
    private int titleId;
    private int textId;
    private int mainImageId;
    private int iconImageId;
    private int privacyInformationIconImageId;

    public Builder(int layoutId) {
      this.layoutId = layoutId;
    }

    public final Builder titleId(int titleId) {
      this.titleId = titleId;
      return this;
    }

    public final Builder textId(int textId) {
      this.textId = textId;
      return this;
    }

    public final Builder mainImageId(int mainImageId) {
      this.mainImageId = mainImageId;
      return this;
    }

    public final Builder iconImageId(int iconImageId) {
      this.iconImageId = iconImageId;
      return this;
    }

    public final Builder privacyInformationIconImageId(int privacyInformationIconImageId) {
      this.privacyInformationIconImageId = privacyInformationIconImageId;
      return this;
    }

    public final ViewBinder build() {
      return new ViewBinder(this);
    }
  }
}
