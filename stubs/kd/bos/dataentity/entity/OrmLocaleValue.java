/* Stand-in for the host platform's OrmLocaleValue: a multi-language value as read from the database. */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
}
