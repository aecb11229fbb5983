/*
 * Adds a public list of AdInformationBean items to the Response status fields.
 */
package com.dc.app.main.sns2.response;

import java.util.List;

public class GetAdInformationListResponse extends Response {

    public List<AdInformationBean> list;
}
