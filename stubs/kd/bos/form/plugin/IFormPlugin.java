/* Stand-in for the host platform's IFormPlugin: a plugin of a form. */
package kd.bos.form.plugin;

public interface IFormPlugin {
}
