// Stand-in for the services library's result of a remote call.
package outcome;

public class TaskResult {
}
