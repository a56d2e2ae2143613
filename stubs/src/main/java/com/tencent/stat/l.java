// Stand-in for the Tencent MTA SDK's per-report config (shrunk name l): no-op.
package com.tencent.stat;

public class l {

    public void a(String appKey) {
    }
}
