/*
 * Adds nothing; it sits between StringsBase and StringNumberKt.
 */
package textutil;

class StringsBaseExt extends StringsBase {
}
