// Replacement for the showcase-view library (smartdevelop.ir.eram.showcaseviewlib): how a guide is
// dismissed. Only "anywhere" (a touch anywhere on the overlay) is used.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    anywhere
}
