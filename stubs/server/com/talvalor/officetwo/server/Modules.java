package com.talvalor.officetwo.server;

/** Registers the backend stand-in's API modules, one class each. */
final class Modules {

	private Modules() {
	}

	static void register(Backend backend) {
		MessageApi.register(backend);
		UserApi.register(backend);
		DepartmentApi.register(backend);
		AddressBookApi.register(backend);
		CompanyInfoApi.register(backend);
		CommonApi.register(backend);
		WorkTimeConfigApi.register(backend);
		UserPunchApi.register(backend);
		ExamineApi.register(backend);
		AppHelpPages.register(backend);
		ShopApi.register(backend);
		OnBusinessApi.register(backend);
		CrmLeadsApi.register(backend);
		CrmLeadslistApi.register(backend);
		CrmLeadsFollowLogApi.register(backend);
		CrmBusinessApi.register(backend);
		CrmCustomerApi.register(backend);
		CrmContractApi.register(backend);
		CrmProductApi.register(backend);
		CrmSaleTargetApi.register(backend);
		CrmStatisticsApi.register(backend);
		WorkReportApi.register(backend);
		UserTaskApi.register(backend);
		ScheduleApi.register(backend);
		AdminNoticeApi.register(backend);
		UserDocumentApi.register(backend);
		MeetRoomApi.register(backend);
		UserLeaveApi.register(backend);
		OvertimeApi.register(backend);
		DaysOffApi.register(backend);
		WorkOutApi.register(backend);
		AttendanceErrorApi.register(backend);
		ActiveApi.register(backend);
		ChapterApi.register(backend);
		CardApi.register(backend);
		PaperApi.register(backend);
		EntertainApi.register(backend);
		BillApi.register(backend);
		CashAdvanceApi.register(backend);
		CashApi.register(backend);
		PayApplyApi.register(backend);
		MoveJobApplyApi.register(backend);
		LeaveOfficeApplyApi.register(backend);
		FullMemberApplyApi.register(backend);
		JobFairApplyApi.register(backend);
		SalaryAdjustApplyApi.register(backend);
	}
}
