/*
 * Base class for a unit of work bound to a command: doSomething computes a result, and finish is
 * then handed that result or a replacement.
 */
package com.galnetia.pulsea66.service.work.requst;

import com.galnetia.pulsea66.service.command.CmdEnum;
import com.galnetia.pulsea66.service.response.RespResult;

public abstract class Work {
    
    protected  CmdEnum mCommand;
    
    public Work(CmdEnum cmd){
        mCommand = cmd;
    }
    
    public abstract RespResult doSomething() throws InterruptedException;

    public abstract void finish(RespResult result);

}
