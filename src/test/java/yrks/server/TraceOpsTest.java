/*
 * Calls trace operations directly through server.ops without HTTP, passing the raw query and an
 * empty body. It checks that unknown codes, steps and batches answer error 1, and that a product
 * without batches gets the no-trace text.
 */
package yrks.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TraceOpsTest extends ServerCalls {

    private String answer(String op, String query) throws Exception {
        return server.ops.get(op).answer(new ShopServer.Req(query, new byte[0], null)).toString();
    }

    @Test
    public void unknownCodesStepsAndBatchesGetNoTraceAndAProductWithoutBatchesSaysSo() throws Exception {
        assertEquals("{\"error\":1}", answer("batchinfo/getrichscan13", "mcode=GetRichScan13&Code=YRK2016001x"));
        assertEquals("{\"error\":1}", answer("batchinfo/richthirddetail", "mcode=RichThirdDetail&FlowID=104"));
        assertEquals("{\"error\":1}", answer("batchinfo/richscandetail", "mcode=RichScanDetail&batchID=-1"));
        assertEquals("{\"Des\":\"<p>暂无此产品溯源信息。<\\/p>\"}", answer("contents/type7", "type=7&id=2"));
    }
}
