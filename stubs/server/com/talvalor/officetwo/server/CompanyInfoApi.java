package com.talvalor.officetwo.server;

/** The backend stand-in's company-info module: a team's information. */
final class CompanyInfoApi {

	private CompanyInfoApi() {
	}

	static void register(Backend b) {
		b.on("company-info/index", req -> UserApi.company(b, req.need("id")));
	}
}
