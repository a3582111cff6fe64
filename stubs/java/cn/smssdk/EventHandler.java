// Stand-in for Mob SMSSDK's EventHandler: told the outcome of each SMS request, on a worker thread.
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
