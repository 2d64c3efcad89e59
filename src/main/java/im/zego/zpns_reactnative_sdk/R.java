package im.zego.zpns_reactnative_sdk;

public final class R {
  private R() {}
}
