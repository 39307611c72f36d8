// Stand-in for the services library's API object that runs remote calls.
package service;

import app.identity.util.TaggedHolder;

import completion.Result;

import tasks.PendingTask;

public class Config {
    public PendingTask run(Service target) {
        Result result = new Result();
        new TaggedHolder(this, target).accept(new Request(), result);
        return result;
    }
}
