// Stand-in for the uni-app runtime, which no registry serves: the JS callback handed to a module
// method. invoke answers once; invokeAndKeepAlive keeps the callback usable for further answers.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
