/*
 * Empty class that only links StringsBaseRoot to StringsBaseExt, and through it to StringNumberKt.
 */
package textutil;

class StringsBase extends StringsBaseRoot {
}
