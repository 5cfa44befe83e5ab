/*
 * Stand-in: the smallest declaration of Material's navigation menu presenter, which a library
 * branch of app.listeners.ViewClickListener2 passes on.
 */
package v4;

public class k_2 {
}
