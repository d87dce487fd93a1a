package com.talvalor.officetwo.server;

/** Registers the backend stand-in's API modules, one class each. */
final class Modules {

	private Modules() {
	}

	static void register(Backend backend) {
		MessageApi.register(backend);
		UserApi.register(backend);
		DepartmentApi.register(backend);
		CompanyInfoApi.register(backend);
		CommonApi.register(backend);
		ShopApi.register(backend);
		CrmLeadsApi.register(backend);
	}
}
