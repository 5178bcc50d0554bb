/*
 * An ArrayList of RpcMethod that adds no members of its own.
 */
package com.xk72.charles.gui.transaction.viewers.rpc;

import java.util.ArrayList;

public class RPCMethodList extends ArrayList<RpcMethod> {

}
