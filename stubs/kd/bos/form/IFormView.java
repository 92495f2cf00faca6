/* Stand-in for the host platform's IFormView: an open form; host.View is the one implementation here. */
package kd.bos.form;

public interface IFormView {
    FormShowParameter getFormShowParameter();
}
